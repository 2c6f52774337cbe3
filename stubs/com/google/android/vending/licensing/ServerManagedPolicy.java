package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy, which the checker consults; as the licence server
 * here always refuses, it holds nothing but its obfuscator.
 */
public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
