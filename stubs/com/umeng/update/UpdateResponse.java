package com.umeng.update;

/**
 * Stand-in for Umeng's UpdateResponse (see UmengUpdateAgent): what an update check found. The app
 * reads none of its parts, and the stand-in never finds an update, so it carries nothing.
 */
public class UpdateResponse {
}
