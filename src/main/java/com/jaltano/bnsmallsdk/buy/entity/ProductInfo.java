/*
 * Models the product configuration returned by the product list request, and also holds it for the
 * whole process. getInstance lazily creates an empty instance, and setProductInfo swaps in another
 * object for all later getInstance calls. Entries in the top-level list and in the Default block
 * each pair a CP product ID with a ga_pid and a price. Default also adds a currency and a symbol,
 * while subProductInfo keeps extra data as a raw JSONObject.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductInfo {

    /**
     * Null until getInstance or setProductInfo first runs.
     */
    private static ProductInfo instance;

    /**
     * Starts as an empty JSONObject rather than null; setSubProductInfo can replace it with
     * anything, including null.
     */
    private JSONObject subProductInfo = new JSONObject();

    private List<list> list = new ArrayList<>();

    /**
     * The annotation lets Gson map the JSON key "default", a Java keyword, onto this field.
     */
    @SerializedName("default")
    private Default mDefault;

    public static ProductInfo getInstance() {
        if (instance == null) {
            instance = new ProductInfo();
        }
        return instance;
    }


    /**
     * Although it is an instance method, it writes the static field and ignores this object:
     * productInfo becomes what getInstance returns. Passing null makes the next getInstance build
     * a fresh empty instance.
     */
    public void setProductInfo(ProductInfo productInfo) {
        instance = productInfo;
    }

    public JSONObject getSubProductInfo() {
        return subProductInfo;
    }

    public void setSubProductInfo(JSONObject subProductInfo) {
        this.subProductInfo = subProductInfo;
    }

    public List<ProductInfo.list> getList() {
        return list;
    }

    public void setList(List<ProductInfo.list> list) {
        this.list = list;
    }

    public ProductInfo.Default getmDefault() {
        return mDefault;
    }

    public void setmDefault(ProductInfo.Default mDefault) {
        this.mDefault = mDefault;
    }


    /**
     * One product entry. Its fields default to empty strings, so the getters return "" rather than
     * null when a value was never set.
     */
    public class list {
        private String cp_pid = "";
        private String ga_pid = "";
        private String price = "";

        public String getCp_pid() {
            return cp_pid;
        }

        public void setCp_pid(String cp_pid) {
            this.cp_pid = cp_pid;
        }

        public String getGa_pid() {
            return ga_pid;
        }

        public void setGa_pid(String ga_pid) {
            this.ga_pid = ga_pid;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * The default block has its own entry list, separate from the outer list field.
     */
    public class Default {
        private String currency = "";
        private String symbol = "";
        private List<list> list = new ArrayList<>();

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public List<ProductInfo.list> getList() {
            return list;
        }

        public void setList(List<ProductInfo.list> list) {
            this.list = list;
        }
    }

    /**
     * Public-field shape for a sub-product entry; subProductInfo itself stays a raw JSONObject
     * rather than instances of this class.
     */
    public class SubProductInfo {
        public String ga_pid= "";
        public String expiration_time= "";
        public String is_expiration= "";
    }
}
