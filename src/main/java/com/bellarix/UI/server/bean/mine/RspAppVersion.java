/*
 * Declares no fields, so an instance of it carries no data.
 */
package com.bellarix.UI.server.bean.mine;

public class RspAppVersion {
}
