/*
 * Holds a user's profile and the ids they have on several social types, each kept as a
 * UserSocialId entry. Each id getter scans social_ids for the first entry of its type and caches
 * the result in a transient field. That field is dropped on serialization and rebuilt on the next
 * call. ownThisPass matches a pass by both owner id and social type.
 */
package com.drabeza.wp.bo;

import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Serializable {
	
	private static final long serialVersionUID = -3184314504827481028L;
		
	public User() {		
	}
	
	public String getId() {
		// With no WP entry the cache stays null, so every call repeats the scan and returns null.
		if(idCached == null) {			
			for(UserSocialId social:social_ids) {
				if(social.type == SocialType.WP) {
					idCached = social.id;
					break;
				}
			}			
		}
		return idCached;
	}
	
	private transient String idCached;
	private transient String facebookIdCached;
	private transient String androidIdCached;
	
	public String getFacebookId() {
		if(facebookIdCached == null) {			
			for(UserSocialId social:social_ids) {
				if(social.type == SocialType.FB) {
					facebookIdCached = social.id;
					break;
				}
			}			
		}
		return facebookIdCached;
	}
	
	public String getAndroidId() {
		if(androidIdCached == null) {			
			for(UserSocialId social:social_ids) {
				if(social.type == SocialType.ANDROID) {
					androidIdCached = social.id;
					break;
				}
			}			
		}
		return androidIdCached;
	}
	
	public boolean ownThisPass(Pass pass) {
		for(UserSocialId social:social_ids) {
			if(social.id.equals(pass.getOwner_id()) && social.type == pass.getOwner_social_type()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the id on the first WP entry if one exists; without one, only the cache changes, so
	 * getId still returns the new id.
	 */
	public void setId(String id) {
		for(UserSocialId social:social_ids) {
			if(social.type == SocialType.WP) {
				social.id = id;
				break;
			}
		}
		idCached = id;
	}	

    public List< UserSocialId > social_ids = new ArrayList< UserSocialId >(10);

    public String full_name = "";

    public String first_name = "";

    public String last_name = "";

    public String email = "";

    public Long last_fb_update = 0L;

    public String locale = "";

}
