/* Stand-in for the maker's downloader library (com.quan.libdownloader), which is not available:
 * written from this project's callers and DOWNLOADER.md only. A folder that downloaded videos are
 * filed under. */
package com.quan.libdownloader.model;

public class Folder {
    public String name;
}
