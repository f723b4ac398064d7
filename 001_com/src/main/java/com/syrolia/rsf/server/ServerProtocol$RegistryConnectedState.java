/*
 * Serves a registry client that logged in with an identity and password. After login it pushes
 * every device visible to the user as a device update, each preceded once by its model, and keeps
 * listening to the device registry to push later changes. Two sets record which model ids and
 * device ids the client already holds, so a model is sent in full only once, later model changes
 * reach only clients that have it, and removals go out only for devices previously sent. Leaving
 * the state unregisters both listeners and logs the user out.
 */
package com.syrolia.rsf.server;

import com.syrolia.rsf.messages.Ack;
import com.syrolia.rsf.messages.CloseMessage;
import com.syrolia.rsf.messages.ConnectMessage;
import com.syrolia.rsf.messages.DeviceUpdate;
import com.syrolia.rsf.messages.ModelChunk;
import com.syrolia.rsf.messages.ModelUpdate;
import com.syrolia.rsf.core.AbstractProtocol$AbstractTimeoutableState;
import com.syrolia.rsf.core.ConnectionEvent;
import com.syrolia.rsf.core.ConnectionListener;
import com.syrolia.rsf.core.ProtocolMessage;
import com.syrolia.rsf.server.data.ChannelRegistry;
import com.syrolia.rsf.server.data.Device;
import com.syrolia.rsf.server.data.DeviceModel;
import com.syrolia.rsf.server.data.ModelStore;
import com.syrolia.rsf.server.data.RegistryListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ServerProtocol$RegistryConnectedState extends AbstractProtocol$AbstractTimeoutableState
    implements ConnectionListener, RegistryListener {

  private ServerProtocol protocol;

  private boolean fetchImages = false;
  private ModelStore modelStore;
  private final Set<Integer> sentModelIds = new HashSet<Integer>();
  private final Set<Integer> sentUniqueIds = new HashSet<Integer>();

  public final void onReservationWarning(long paramLong) {
  }

  ServerProtocol$RegistryConnectedState(ServerProtocol paramServerProtocol) {
    super(paramServerProtocol);
    this.protocol = paramServerProtocol;
  }

  @Override
  public final synchronized void onEnter(ProtocolMessage message) {
    super.onEnter(message);

    ConnectMessage m = (ConnectMessage) message;

    if (protocol.manager.login(protocol.session, m.getValue("Identity"), m.getValue("Password"))) {
      // Boolean.valueOf yields true only for the text true in any letter case; a missing value
      // gives false, so no images are streamed.
      this.fetchImages = Boolean.valueOf(m.getValue("FetchImages")).booleanValue();

      this.modelStore = protocol.manager.getDevices().findUser(protocol.session);

      protocol.handleMessage(message);

      // Listeners are registered before the initial devices are pushed; onEnter and
      // onRegistryEvent are both synchronized on this state, so a registry event cannot run while
      // entry is still pushing.
      protocol.manager.getDevices().addListener(this);
      ChannelRegistry.register(this, this.modelStore, 0);

      for (Device device : protocol.manager.getDevices().getDevicesForUser(this.modelStore)) {
        sendModel(device, 0);
      }
    } else {
      protocol.resetSession();
      protocol.enterClosedState();
    }
  }

  @Override
  public final void onDeviceMessage(ProtocolMessage msg) {
    super.onDeviceMessage(msg);

    if (msg instanceof CloseMessage) {
      protocol.enterClosedState();
    } else if (msg instanceof Ack) {
      // no-op, do nothing
    } else {
      protocol.rejectMessage(msg);
    }
  }

  @Override
  public final void onExit() {
    ChannelRegistry.unregister(this);
    protocol.manager.getDevices().removeListener(this);
    protocol.manager.logout(protocol.session);
    super.onExit();
  }

  public final synchronized void onRegistryEvent(ConnectionEvent msg) {
    // Event types 11 and 8 resend a registered device with action 0 and 1 respectively, 13
    // refreshes a model only if it was already sent, and 12 removes a device.
    if (msg.type == 11) {
      Device device = (Device) msg.payload;
      if (ChannelRegistry.isRegistered(this.modelStore, device.getId())) {
        sendModel(device, 0);
      }
    } else if (msg.type == 8) {
      Device device = (Device) msg.payload;
      if (ChannelRegistry.isRegistered(this.modelStore, device.getId())) {
        sendModel(device, 1);
      }
    } else if (msg.type == 13) {
      DeviceModel model = (DeviceModel) msg.payload;
      updateModel(new Integer(model.getId()), true);
    } else if (msg.type == 12) {
      removeModel(((Device) msg.payload).getId());
    }
  }

  private void removeModel(int uniqueId) {
    // Only devices the client was actually sent get a removal update with action 2, and the id is
    // dropped so a second removal sends nothing.
    if (this.sentUniqueIds.remove(uniqueId)) {
      DeviceUpdate update = new DeviceUpdate();
      update.setAction(2);
      update.putField("UniqueId", "" + uniqueId);
      protocol.session.sendMessage(update);
    }
  }

  public final void onReservationChange(int uniqueId, boolean active) {
    if (active) {
      Device device = protocol.manager.getDevices().findDeviceById(uniqueId);

      if (device != null) {
        sendModel(device, 0);
      }
    } else {
      removeModel(uniqueId);
    }
  }

  private void sendModel(Device dev, int action) {
    // The device's model is sent first unless already sent, so the client has the model before the
    // device that refers to it; ModelId must parse as an integer.
    updateModel(new Integer(Integer.parseInt(dev.getProperty("ModelId"))), false);

    DeviceUpdate devUpdate = new DeviceUpdate();
    devUpdate.setAction(action);
    devUpdate.addValue(dev.getName());
    devUpdate.addValue(dev.getDescription());
    devUpdate.putField("Tags", joinTags(dev.getTags()));
    devUpdate.putField("UniqueId", "" + dev.getId());
    protocol.session.sendMessage(devUpdate);
    this.sentUniqueIds.add(dev.getId());
  }

  private void updateModel(Integer id, boolean onlyIfUpdate) {
    boolean hasSent = this.sentModelIds.contains(id);
    // Sends only when hasSent equals onlyIfUpdate: for a model 5 never sent, sendModel sends it
    // with action 0, and a later model event for 5 resends it with action 1; a model event for an
    // unsent model is skipped.
    if (((hasSent) && (onlyIfUpdate)) || ((!hasSent) && (!onlyIfUpdate))) {
      DeviceModel model = protocol.manager.getDevices().getModel(id);
      if (model == null) {
        return;
      }
      ModelUpdate modelUpdate = new ModelUpdate();
      modelUpdate.setAction(hasSent ? 1 : 0);
      modelUpdate.putField("UniqueId", id.toString());
      modelUpdate.putField("Name", model.getName());
      modelUpdate.putField("URL", model.getUrl());
      modelUpdate.putField("Tags", joinTags(model.getTags()));
      protocol.session.sendMessage(modelUpdate);
      this.sentModelIds.add(id);
      if (this.fetchImages) {
        byte[] data = model.getImage();
        ModelChunk chunk = null;
        // writeChunk returns how many bytes it consumed, which advances i until the whole image is
        // sent; an empty image produces no chunks.
        for (int i = 0; i < data.length;) {
          chunk = new ModelChunk();
          chunk.setModelId(id);
          i += chunk.writeChunk(data, i);
          protocol.session.sendMessage(chunk);
        }
      }
    }
  }

  /**
   * Joins tags with "|" and no trailing separator, so [a, b] gives "a|b" and an empty list gives
   * an empty string.
   */
  private static String joinTags(List tags) {
    StringBuffer tagString = new StringBuffer();
    Iterator tagIt = tags.iterator();
    while (tagIt.hasNext()) {
      tagString.append((String) tagIt.next());
      if (tagIt.hasNext()) {
        tagString.append("|");
      }
    }
    return tagString.toString();
  }
}
