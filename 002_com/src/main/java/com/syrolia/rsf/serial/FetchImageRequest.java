package com.syrolia.rsf.serial;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Registry client to server: asks for the image of a product (model).
 */
public class FetchImageRequest extends ChannelMessage {

    private int productId;

    public FetchImageRequest() {
        super(20);
    }

    public final void setProductId(int productId) {
        this.productId = productId;
    }

    public final int getProductId() {
        return productId;
    }

    /**
     * The body is the product id alone, four bytes; readBody reads exactly this.
     */
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(productId);
    }

    protected void readBody(DataInputStream in, int length) throws IOException {
        productId = in.readInt();
    }
}
