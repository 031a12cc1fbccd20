/*
 * Public sets of user ids and MACs; LinkedHashSet keeps insertion order and drops duplicates.
 * total is a nullable Integer that stays null until it is assigned.
 */
package com.drabeza.wp.data.bean.local.networks;

import com.drabeza.wp.data.bean.local.user.UserId;

import java.util.LinkedHashSet;
import java.util.Set;

public class PublicNetworks {

	public Set<UserId> sent_to_all_time = new LinkedHashSet<UserId>();

	public Set<UserId> sent_to_new = new LinkedHashSet<UserId>();

	public Set<String> enabled_macs = new LinkedHashSet<String>();

	public Set<String> disabled_macs = new LinkedHashSet<String>();

	public Set<String> cache_files = new LinkedHashSet<String>();

	public Integer total;
}
