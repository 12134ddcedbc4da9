/*
 * Binds ads into grid cells that pair each even position with the following odd one, adding
 * optional section headers, a followed-seller banner and a loading indicator. addAll appends ads,
 * then calculatePositions inserts duplicate ads so that the first ad of each followed seller sits
 * at an odd position. There getRowView draws the seller banner across the row and hides the cell
 * beside it. mShownSellers, mPinned and filteredAds are shared state reset by clear and rebuilt by
 * updateFollowLayouts. Single add is rejected, so every addition goes through this positioning.
 * maxReached weighs the server total against filtered and duplicated counts to decide whether the
 * last cell shows progress.
 */
package com.ebay.flookcore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.util.SparseArrayCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.ui.fragments.UserAndItemProfileCommon;
import com.ebay.flookcore.ui.utils.CircleTransform;
import com.ebay.flookcore.ui.views.TextViewFonted;
import com.ebay.flookcore.ui.views.stickygrid.HeaderLayout;
import com.ebay.flookcore.ui.views.stickygrid.PinnedSectionGridView;
import com.ebay.flookcore.ui.widgets.WidgetAdGridItemInformation;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.UserProfile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsGridViewAdapter extends AnimatedAdapter<Ad> implements
        PinnedSectionGridView.PinnedSectionGridAdapter{

    /**
     * Positions that getRowView marks as pinned when a header is shown there; entries are removed
     * only by clear.
     */
    private SparseArrayCompat<Boolean> mPinned = new SparseArrayCompat<>();
    /**
     * Zero means the server total is unknown, which keeps maxReached false.
     */
    protected int mTotalAdsInServer = 0;
    private OnWatchListListener mWatchListListener;
    private AdSectionGenerator mSectionGenerator;
    /**
     * Accumulated across calls to setFilteredAds; clear resets it to zero.
     */
    private int filteredAds = 0;
    /**
     * Maps a seller's user id to the one ad instance that carries that seller's banner; each
     * duplicate inserted into the list matches one entry here.
     */
    Map<String,Ad> mShownSellers = new HashMap<>();

    /**
     * getSectionName returns a format string that receives the section id as its argument, and
     * section ids are compared by value to split sections.
     */
    public interface AdSectionGenerator {
        boolean sectionsEnabled();
        double getSectionId(Ad data);
        String getSectionName(Context context, double sectionId);
    }

    public interface OnWatchListListener {
        void onWatchListChanged(View view, Ad ad, boolean marked);
    }

    public AdsGridViewAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getRowView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ItemHolder holder;

        if (rowView == null) {
            holder = new ItemHolder();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_ad, parent, false);
            holder.followContainer = (ViewGroup) rowView.findViewById(R.id.follow_container);
            holder.sellerContainer = (ViewGroup) rowView.findViewById(R.id.seller_container);
            holder.adImage = (ImageView) rowView.findViewById(R.id.image);
            holder.watchListCheckBox = (CheckBox) rowView.findViewById(R.id.watchlist_checkbox);
            holder.informationItem = (WidgetAdGridItemInformation) rowView.findViewById(R.id.txtInformation);
            holder.sellerImage = (ImageView) rowView.findViewById(R.id.seller_image);
            holder.sellerNickname = (TextViewFonted) rowView.findViewById(R.id.tv_seller_nickname);
            holder.sellerAds = (TextViewFonted) rowView.findViewById(R.id.tv_seller_ads);
            holder.progress = (ViewGroup) rowView.findViewById(R.id.progress);
            holder.injectedAdLabel = (TextView) rowView.findViewById(R.id.injected_ad_label);
            rowView.setTag(holder);
        } else {
            holder = (ItemHolder) rowView.getTag();
        }

        final Ad ad = getItem(position);
        // A null ad leaves the content unbound; the header logic below still runs, while the
        // banner and progress are hidden.
        if (ad != null && holder != null) {
            Picasso.with(getContext())
                    .load(ad.getAdDetailsPictureUrl())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.picture_placeholder_big)
                    .fit()
                    .centerCrop()
                    .into(holder.adImage);
            holder.informationItem.setPrice(ad);

            holder.watchListCheckBox.setChecked(AppHelper.watchListController.isWatchlisted(ad));
            // The checkbox state always matches the watchlist, but the box is hidden on the user's
            // own ads while still taking its space.
            holder.watchListCheckBox.setVisibility(
                    AppHelper.watchListController.isMyOwnAd(ad.getUserId()) ? View.INVISIBLE : View.VISIBLE);

            int profileColor = UserController.getProfileColor(ad.getUserId());

            if (ad.hasVideo()) {
                holder.informationItem.setBackground(UserAndItemProfileCommon.getRandomImagesAdsWithVideo(profileColor), true);
            }else {
                holder.informationItem.setBackground(UserAndItemProfileCommon.getRandomImagesAdsWithoutVideo(profileColor), false);
            }
            if (ad.getFeedSource() != null) {
                holder.injectedAdLabel.setVisibility(View.VISIBLE);
                holder.injectedAdLabel.setText(ad.getFeedSource());
            } else {
                holder.injectedAdLabel.setVisibility(View.GONE);
            }

            // When logged out, the checkbox is made non-clickable. The listener is attached only
            // for a logged-in user and reports the checked state after the click has toggled it.
            if (!AppHelper.userController.isLoggedIn()) {
                holder.watchListCheckBox.setClickable(false);
            } else {
                final ItemHolder itemHolder = holder;
                holder.watchListCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AdsGridViewAdapter.this.mWatchListListener != null)
                            AdsGridViewAdapter.this.mWatchListListener.onWatchListChanged(
                                    v,
                                    ad,
                                    itemHolder.watchListCheckBox.isChecked());
                    }
                });
            }
        }

        // Calculate if the current item should have a header or not
        HeaderLayout h = (HeaderLayout) rowView.findViewById(R.id.header_layout);
        // Only items at odd positions can show a header
        if (position % 2 != 0 && mSectionGenerator != null &&
                mSectionGenerator.sectionsEnabled()) {
            // The cell two positions back is the same column in the previous row. With section 10
            // at position 1 and section 20 at position 3, position 3 shows a header, while a
            // second 20 at position 5 does not. Position 1 always shows one.
            double headerValue = getHeaderValue(position);
            double headerValueBefore = position == 1 ? 0 : getHeaderValue(position - 2);
            boolean showHeader = position == 1 || headerValue != headerValueBefore;

            if (showHeader) {
                // Show header with the section name
                h.setVisibility(View.VISIBLE);
                TextView t = (TextView) h.findViewById(R.id.header);
                // The section name is a format pattern filled with the double section id.
                t.setText(String.format(mSectionGenerator.getSectionName(getContext(), headerValue), headerValue));
                h.setHeaderWidth(getHeaderSize());
                // The pin is recorded on the even position just before the header cell.
                mPinned.put(position-1, true);
            } else {
                rowView.findViewById(R.id.header_layout).setVisibility(View.GONE);
            }
        } else {
            rowView.findViewById(R.id.header_layout).setVisibility(View.GONE);
        }

        // Needed to allow headers to be bigger than the views in which
        // they are laid out. For this to work, clipChildren should be set
        // to false for every parent view. That makes headers be visible
        // even with a negative translation.
        h.setClipChildren(false);
        parent.setClipChildren(false);
        ((ViewGroup)rowView).setClipChildren(false);

        // Draw seller and ads count
        if (holder != null && ad != null && isShowingFollowingSeller(position, ad)) {
            // The seller is looked up in the follow list, which shouldShowFollowingSeller required
            // when it registered this ad.
            UserProfile seller = AppHelper.followController.getMyFollowingById(ad.getUserId());
            int profileColor = UserController.getProfileColor(seller.getUserId());

            holder.sellerContainer.setBackgroundResource(UserAndItemProfileCommon.getFollowGridBackgroundsArrowRight()[profileColor]);

            holder.followContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout.LayoutParams)layoutParams).setMargins(-(getHeaderSize() /2), 0, getHeaderSize() /2, 0);
            holder.followContainer.setLayoutParams(layoutParams);

            Picasso.with(getContext())
                    .load(seller.getProfilePictureUrl())
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .placeholder(UserAndItemProfileCommon.getBgDefaultAvatars(profileColor))
                    .error(UserAndItemProfileCommon.getBgAvatars(profileColor))
                    .into(holder.sellerImage);

            holder.sellerNickname.setText(UserAndItemProfileCommon.getUserNameForDisplay(
                    getContext(), seller));
            holder.sellerAds.setText(getContext().getResources().getQuantityString(
                    R.plurals.user_ads, seller.getUserAdCount(), seller.getUserAdCount()));
        } else if (holder != null) {
            holder.followContainer.setVisibility(View.GONE);
        }

        // Last item shown and more ads available? show progress
        if (holder != null && ad != null && position == getCount()-1 && !maxReached()) {
            holder.progress.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (position %2 == 0) {
                ((LinearLayout.LayoutParams)layoutParams).setMargins(0, 0, -(getHeaderSize()/2), 0);
            } else {
                ((LinearLayout.LayoutParams)layoutParams).setMargins(-(getHeaderSize()/2), 0, 0, 0);
            }
            holder.progress.setLayoutParams(layoutParams);
        } else if (holder != null) {
            holder.progress.setVisibility(View.GONE);
        }

        // Hide current item in case is very near to sellerDescription
        if (holder != null && ad != null && isAdCoveredBySellerInfo(position)) {
            rowView.setVisibility(View.INVISIBLE);
        } else {
            rowView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    /**
     * Returns the display width in pixels, used as the header width and, halved, as the banner and
     * progress offsets.
     */
    protected int getHeaderSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Returns the section id of the ad at the given position, or 0 when
     * no section generator is set.
     */
    private double getHeaderValue(int position) {
        Ad ad = getItem(position);
        return mSectionGenerator != null ? mSectionGenerator.getSectionId(ad) : 0;
    }

    private class ItemHolder {
        private ViewGroup followContainer;
        private ViewGroup sellerContainer;
        private ImageView adImage;
        private WidgetAdGridItemInformation informationItem;
        private CheckBox watchListCheckBox;
        private ImageView sellerImage;
        private TextViewFonted sellerNickname;
        private TextViewFonted sellerAds;
        private ViewGroup progress;
        private TextView injectedAdLabel;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Positions never marked default to false.
        return mPinned.get(position,Boolean.valueOf(false));
    }

    @Override
    public int getHeaderLayoutResId() {
        return R.id.header_layout;
    }

    /**
     * Sets the total number of ads available on the server, used by
     * {@link #maxReached()} to tell whether more ads can be loaded.
     */
    public void setTotalAdsInServer(int totalAdsInServer) {
        mTotalAdsInServer = totalAdsInServer;
    }

    /**
     * Duplicated banner ads are subtracted and filtered ones added before comparing with the
     * server total. For example, 20 cells with 2 seller duplicates and 3 filtered ads give 21, so
     * a total of 21 counts as reached and 22 does not.
     */
    public boolean maxReached() {
        return (getCount() + filteredAds - mShownSellers.size()) >= mTotalAdsInServer &&
                mTotalAdsInServer != 0;
    }

    /**
     * Adds to the running count rather than replacing it.
     */
    public void setFilteredAds(int filteredAds) {
        this.filteredAds += filteredAds;
    }

    // Implementation telling seller block must be shown
    private boolean isShowingFollowingSeller(int position, Ad a) {
        return (position % 2) != 0
                && (mShownSellers.containsKey(a.getUserId())
                && a == mShownSellers.get(a.getUserId()));
    }

    // Implementation telling seller block should be shown
    private boolean shouldShowFollowingSeller(int position) {
        if (position < getCount()) {
            Ad ad = getItem(position);
            if ((mShownSellers.containsKey(ad.getUserId())) ||
                    !AppHelper.followController.isFollowedByMe(ad.getUserId())) {
                return false;
            } else {
                mShownSellers.put(ad.getUserId(), ad);
                return true;
            }

        } else {
            return false;
        }
    }

    public boolean isAdCoveredBySellerInfo(int position) {
        if ((position + 1) < getCount()) {
            return isShowingFollowingSeller(position + 1, getItem(position + 1));
        } else {
            return false;
        }
    }

    /**
     * Each ad that gets a banner is moved to an odd position by inserting a duplicate after it. At
     * an even i, the ad itself is inserted at i+1, so that same instance carries the banner and
     * the cell at i is hidden. At an odd i, the ad at i-1 is copied to i+1, so the hidden cell's
     * ad reappears in the next row. The extra i++ skips the inserted copy, and getCount grows with
     * each insertion.
     */
    private void calculatePositions(int from) {
        for ( int i = from; i < getCount(); i++) {
            if (shouldShowFollowingSeller(i)) {
                if (i %2 == 0) {
                    Ad a = getItem(i);
                    super.insert(a, i+1);
                    i++;
                } else {
                    Ad a = getItem(i-1);
                    super.insert(a, i+1);
                    i++;
                }
            }
        }
    }

    /**
     * Drops the copies made by calculatePositions by keeping the first ad per id, then rebuilds
     * the seller blocks from position 0. clear() also resets filteredAds to 0, so it is restored.
     */
    public void updateFollowLayouts() {
        Map<String, Ad> ads = new HashMap<>();
        List<Ad> newList = new ArrayList<>();
        for ( int i = 0; i <  getCount(); i++) {
            Ad a = getItem(i);
            // Inserted duplicates share their source ad's id, so keeping the first occurrence
            // removes them; ads with a repeated id from any other source are dropped too.
            if (!ads.containsKey(a.getId())) {
                ads.put(a.getId(), a);
                newList.add(a);
            }
        }
        int filtered = filteredAds;
        clear();
        filteredAds = filtered;
        addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * An empty collection returns early. Otherwise positioning starts at the old count, so cells
     * already laid out are left alone.
     */
    public void addAll(List<Ad> collection) {
        if (collection.size() == 0) {
            return;
        }
        int countBefore = getCount();
        super.addAll(collection);
        calculatePositions(countBefore);
    }

    @Override
    public void clear() {
        // Clearing the seller map and pins along with the items stops later positioning from
        // treating sellers as already shown.
        super.clear();
        mShownSellers.clear();
        mPinned.clear();
        filteredAds = 0;
    }

    @Override
    public void add(Ad object) {
        // Seller blocks are only positioned in addAll(List) through
        // calculatePositions(int), so single adds are not supported.
        throw new IllegalArgumentException("use add all, single ad is not supported");
    }

    @Override
    protected int getAnimationDelay(int position) {
        // An item covered by a seller block uses the delay of the next position
        int tempPosition = isAdCoveredBySellerInfo(position)
                ? position+1
                : position;
        return super.getAnimationDelay(tempPosition);
    }

    public void setOnWatchListListener(OnWatchListListener listener) {
        this.mWatchListListener = listener;
    }

    /**
     * Without a generator, or with sections disabled, no headers are shown.
     */
    public void setSectionGenerator (AdSectionGenerator generator) {
        this.mSectionGenerator = generator;
    }
}
