/*
 * An empty class: its instances carry no fields of any kind.
 */
package com.bellarix.UI.server.bean.user;

public class RspSendsms {
}
