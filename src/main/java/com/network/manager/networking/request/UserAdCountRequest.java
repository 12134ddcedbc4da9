package com.network.manager.networking.request;

import com.network.manager.networking.api.ClassifiedsApiConstants;

/**
 * <p />
 * API name: User Ad Count <br />
 */
public class UserAdCountRequest extends SearchRequest
{
  /**
   * <p />
   * Counts the ads of the given users.
   * 
   * @param userIds
   *          ids of the users whose ads are counted
   */
  public UserAdCountRequest(String [] userIds)
  {
    addUserIds(userIds);
    
    // With data limiting, only the id field is requested. Otherwise the full, expanded ads are
    // requested instead.
    if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting)
    {
      addField("id");
    }
    else
    {
      httpURLParameters.put("_expanded", "true");
    }
  }
}
