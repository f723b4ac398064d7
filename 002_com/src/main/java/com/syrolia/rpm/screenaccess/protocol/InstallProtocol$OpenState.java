package com.syrolia.rpm.screenaccess.protocol;

import com.syrolia.rsf.core.Message;
import com.syrolia.rsf.core.ProtocolState;

import java.awt.Dimension;

class InstallProtocol$OpenState extends ProtocolState {

    private InstallProtocol protocol;

    InstallProtocol$OpenState(InstallProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void onMessage(Message aData) {
        if (aData instanceof OpenMessage) {
            OpenMessage m = (OpenMessage) aData;
            protocol.callback.onOpen(m.count, m.width, m.height, m.fps, m.props);
        } else if (aData instanceof FrameMessage) {
            FrameMessage m = (FrameMessage) aData;
            protocol.callback.onFrame(m.index, new Dimension(m.width, m.height), m.depth, m.len, m.data, m.flags);
        } else if (aData instanceof InstallStatus) {
            protocol.onStatus((InstallStatus) aData);
        }
    }
}
