/*
 * Supplies an OkHttp Dns implementation whose lookup returns null for every hostname instead of
 * resolving it.
 */
package com.syvitia.base.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class BackupDns implements Dns {

	public BackupDns() {
	}

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		return null;
	}

}
