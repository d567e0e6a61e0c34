package com.norrerio.pf.models;

/**
 * An insurance product as the product list shows it; its plans are fetched by productId.
 */
public class BannerVModel {

    private String productId;
    private String productName;
    private String description;
    private String imageURL;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }
}
