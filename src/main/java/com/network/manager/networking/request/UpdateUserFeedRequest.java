package com.network.manager.networking.request;

import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * <p />
 * API name: Update User Feed <br />
 */
public class UpdateUserFeedRequest extends CreateUserFeedRequest
{
  private String feedId;

  /**
   * <p />
   * Updates an existing feed of the logged in user with a PUT request.
   * 
   * @param categoryIds
   *          Categories for which the user wants the feed.
   * @param feedId
   *          Id of the feed to be updated
   * @param followingIds
   *          Ids that the feed follows
   */
  public UpdateUserFeedRequest(ArrayList<String> categoryIds, String feedId, String followingIds)
  {
    super(categoryIds, followingIds);
    this.feedId = feedId;
    // The feed path is appended to url after initSecure has run.
    initSecure("PUT", ClassifiedsApiConstants.getInstance().apiVersion);

    // With user id "9" and feed id "5" the path is "users/9/feeds/5/info.json".
    url += "users/" + NetworkConfig.getInstance().getLoggedInUserId() + "/feeds/" + feedId + "/" + "info.json";
  }
  
  @Override
  public HttpEntity getMessageContent() throws Exception
  {
    // The last character of the builder is overwritten below, so the root tag from
    // commonXMLAttributes must end in '>'. With feedId "5" the tag ends in ' id="5">'.
    StringBuilder content = commonXMLAttributes("user:feed", null);
    
    // Add the feed id attribute to the root element, replacing its closing '>'.
    content.replace(content.length() - 1, content.length(), " id=\"" + feedId + "\">");
    
    content.append(getMessageContentString());
    
    return new StringEntity(content.toString(), "UTF-8");
  }

}
