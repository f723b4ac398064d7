/*
 * Stands in for the SQL layer without a database: lookups return null, empty strings or a new
 * User, updates do nothing, and created devices get ids 1, 2, 3 and so on from a per-instance
 * counter. Models come from the classpath file /list.txt, one per line, each given an image and a
 * web page read from resources named after the model, with Unknown.png and Unknown.html used when
 * those are absent.
 */
package com.syrolia.rsf.server.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stub databázové vrstvy
 */
public final class StubDatabase implements Database {

  private int nextId = 1;

  StubDatabase() {}

  public final Device findDeviceBySerial(String serial) {
    return null;
  }
  public final void updateDevice(Device d) {}
  public final void addTags(Device d, List<String> tags) {}

  public final User findUser(String login) {
    // The login constructor sets id 1, so every stub user counts as loaded.
    return new User(login);
  }

  public final Device createDevice(final Map<String, String> properties,
      int modelId) {
    final Device device = new Device(nextId++);
    device.putAllProperties(properties);
    device.setProperty("ModelId", "" + modelId);
    return device;
  }

  public final void loadModels(Map<Integer, DeviceModel> models)
      throws IOException {
    // Read list of models
    final URL listUrl = getClass().getResource("/list.txt");
    if (listUrl == null) throw new IOException("Could not find /list.txt");
    try (final LineNumberReader lr =
      new LineNumberReader(new InputStreamReader(listUrl.openStream()))) {
    String line;
    // Load models
    while ((line = lr.readLine()) != null) {
      // LineNumberReader counts the lines already read, so the first line is 1 and each model's id
      // equals its line number in the file.
      final DeviceModel model = parseModel(line, lr.getLineNumber());
      final String name = model.getName();
      URL imageUrl = getClass().getResource("/" + name + ".png");
      if (imageUrl == null) imageUrl = getClass().getResource("/Unknown.png");
      model.setImage(readAll(imageUrl));
      URL coolUrl = getClass().getResource("/" + name + ".html");
      if (coolUrl == null) coolUrl = getClass().getResource("/Unknown.html");
      // The page bytes are decoded with the platform default charset.
      model.setWebLink(new String(readAll(coolUrl)));
      models.put(new Integer(lr.getLineNumber()), model);
    }
    }
  }

  /**
   * Převede řádek definující model na objekt reprezentující model zařízení.
   * Řádek definující model musí mít následující formát:
   * 0: Název modelu,
   * 1: Seznam funkcí oddělených čárkou,
   * 2 až N: Seznam parametrů definujících model ve tvaru klíč=hodnota
   */
  private DeviceModel parseModel(final String modelDef, final int lineNumber)
      throws IOException {
    // Example: "Phone;sms,gps;FW=1.0;TXT=abc" gives name Phone, tags [sms, gps] and two rules, (2,
    // "1.0") and (1, "abc").
    final String[] tkns = modelDef.split(";");
    if (tkns.length == 0)
      throw new IOException("Parse error at line " + lineNumber
        + ". Too few tokens found (" + tkns.length + " instead of >=1).");

    final DeviceModel result = new DeviceModel();
    result.setId(lineNumber);
    result.setName(tkns[0]);
    if (tkns.length >= 2) {
      final String[] cbls = tkns[1].toLowerCase().split(",");
      result.setTags(new Vector<String>(Arrays.asList(cbls)));
    }
    for (int i = 2; i < tkns.length; i ++) {
      final String[] idef = tkns[i].split("=");
      // A value containing '=' splits into three parts and is rejected, as is "FW=" with nothing
      // after it.
      if (idef.length != 2)
        throw new IOException("Parse error at line " + lineNumber
          + " for identification: \"" + tkns[i] + "\".");
      // Unrecognized keys are kept as rules with category 0 rather than rejected.
      int what = 0;
      final String key = idef[0];
      if (key.equalsIgnoreCase("ID")) what = 3;
      else if (key.equalsIgnoreCase("FW")) what = 2;
      else if (key.equalsIgnoreCase("TAC")) what = 4;
      else if (key.equalsIgnoreCase("TXT")) what = 1;
      result.addRule(new ModelRule(what, idef[1]));
    }
    return result;
  }

  private static byte[] readAll(final URL url) throws IOException {
    try (final InputStream is = url.openStream()) {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int b;
    while((b = is.read()) != -1) baos.write(b);
    return baos.toByteArray();
    }
  }

  public final void updateLastLogout(final int deviceId) {}
  public final void updateAllLastLogout() {}

  public final Reservation findReservation(int reservationId) {
    return null;
  }
  public final void loadReservations(Map<Integer, Reservation> reservations) {}

  public final String getSetting(String key) {
    return "";
  }

  @Override
  public final void updateReservationEnd(int reservationId, Timestamp endsDateTime) {
  }
}
