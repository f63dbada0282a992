/*
 * Plain data holder. The three-argument constructor fills it for sending, and the no-argument one
 * leaves every field null. Having no setters, it exposes values only through its getters.
 */
package com.dorbezo.android.http;

import java.util.Date;
import java.util.List;

/** A model the tests send as parameters and read back from JSON; the converter reads fields with getters. */
public class User {
	private String name;
	private Date born;
	private List<String> tags;

	public User() {
	}

	public User(String name, Date born, List<String> tags) {
		this.name = name;
		this.born = born;
		this.tags = tags;
	}

	public String getName() {
		return name;
	}

	public Date getBorn() {
		return born;
	}

	public List<String> getTags() {
		return tags;
	}
}
