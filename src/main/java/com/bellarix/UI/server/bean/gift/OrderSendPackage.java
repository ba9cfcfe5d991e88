/*
 * An empty class; its instances hold no fields and no data.
 */
package com.bellarix.UI.server.bean.gift;

public class OrderSendPackage {
}
