package com.splunk.mint;

/** Stand-in for Mint's log levels: only the level the app uses. */
public enum MintLogLevel {
	Info
}
