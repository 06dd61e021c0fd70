package com.velnofen.cachemanage;

/** Convenience class that holds all constants */
public final class R {
	private R() {
	}

	public final static class string {
		public final static int app_name = 0x7f0f001d;
		private string() {
		}
	}
}
