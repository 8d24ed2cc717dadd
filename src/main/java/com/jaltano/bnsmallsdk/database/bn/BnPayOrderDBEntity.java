/*
 * Serializable holder of user, product and order id strings.
 */
package com.jaltano.bnsmallsdk.database.bn;

import java.io.Serializable;

public class BnPayOrderDBEntity implements Serializable {
    public String user_id;
    public String product_id;
    public String order_id;
}
