package com.jalnorio.download;

/**
 * A download that the app runs; BaseConstants keeps the current one.
 */
public class DownloadTask {
}
