package com.syrolia.rpm.ftp;

import java.text.MessageFormat;

import com.syrolia.rpm.model.Messages;

/**
 * Failure of a file transfer operation, carrying the device's (or the client's) error code.
 */
public final class FtpException extends Exception {

    private int code;

    public FtpException(int code) {
        // The message shows the code as text through codeText, not as a number.
        super(MessageFormat.format(Messages.getString("ftp.error"), codeText(code)));
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Codes are four ASCII letters (e.g. "FIIU"); any other code is shown in hex.
     */
    private static String codeText(int code) {
        StringBuilder text = new StringBuilder();
        // Reads the bytes from the highest down; e.g. code 0x41424344 gives "ABCD".
        for (int shift = 24; shift >= 0; shift -= 8) {
            char c = (char) ((code >> shift) & 0xFF);
            // One byte outside A to Z, lowercase included, shows the whole code in hex; e.g. -1
            // gives "0xffffffff".
            if (c < 'A' || c > 'Z') {
                return "0x" + Integer.toHexString(code);
            }
            text.append(c);
        }
        return text.toString();
    }
}
