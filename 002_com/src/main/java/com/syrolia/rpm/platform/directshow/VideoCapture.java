package com.syrolia.rpm.platform.directshow;

import com.syrolia.log.Log;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.DefaultState;

import de.humatic.dsj.DSCapture;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSJException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** 视频捕捉代码 USB Video Capture. */
public final class VideoCapture implements Runnable {
  // Fixed regions cropped from the captured image, one per mode.
  private static final Rectangle[] cropRegions = new Rectangle[] {
      new Rectangle(156, 18, 323, 435), new Rectangle(30, 18, 575, 433), };
  // Output size, one per mode.
  private static final Dimension[] outputSizes = new Dimension[] { new Dimension(240, 320),
      new Dimension(320, 240), };
  private Thread captureThread;
  private BufferedImage frame;
  private DSFilterInfo filterInfo;
  private long frameDelayMs;
  private DefaultState listener;
  /** The area of the captured image to cut out and pass to the listener. */
  private Rectangle cropRegion;
  /** The final output size (set by {@link #setMode(int)}). */
  private Dimension outputSize;
  private Graphics2D graphics;
  private int mode = -1;
  private Object lock = new Object();

  public final void setMode(int mode) {
    // Repeating the same mode keeps the current buffers. This check runs outside the lock.
    if (mode == this.mode) {
      return;
    }

    synchronized (lock) {
      this.mode = mode;
      // Mode 0 is portrait (323x435 scaled to 240x320) and mode 1 is landscape. Any other value
      // throws.
      this.cropRegion = cropRegions[mode];
      outputSize = outputSizes[mode];

      // The frame and graphics are replaced under the lock, so the capture thread never sees a
      // mismatched pair.
      frame = new BufferedImage(outputSize.width, outputSize.height, BufferedImage.TYPE_3BYTE_BGR);
      graphics = frame.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }
  }

  /** Returns true if the configured video device filter is available. */
  public static boolean isDeviceAvailable() {
    try {
      DSFilterInfo.filterInfoForName(Config.getVideoDevice());
      return true;
    } catch (DSJException ignored) {
      return false;
    }
  }

  public final void start(int deviceId, DefaultState listener) {
    this.listener = listener;
    // 66 ms per frame, roughly 15 frames per second.
    frameDelayMs = 33 * 2;
    filterInfo = DSFilterInfo.filterInfoForName(Config.getVideoDevice());
    captureThread = new Thread(this, "USBCaptureThread");
    captureThread.start();
  }

  // May be called more than once.
  public final void stop() {
    if (captureThread != null) {
      captureThread.interrupt();
      try {
        // Waits at most 5 seconds; the thread may still be running after that.
        captureThread.join(5000);
      } catch (InterruptedException e) {
        // Ignored.
      }
      captureThread = null;
      // cropRegion and graphics are cleared and the mode forgotten, so the next setMode makes them
      // again and a capture thread still running draws nothing until then.
      synchronized (lock) {
        cropRegion = null;
        graphics = null;
        mode = -1;
      }
    }
  }

  public final void run() {
    try {
      // The device is opened on the capture thread itself.
      DSCapture device = new DSCapture(4, filterInfo, false, DSFilterInfo.doNotRender(), null);
      while (!Thread.currentThread().isInterrupted()) {
        long startTime = System.currentTimeMillis();

        synchronized (lock) {
          if (graphics != null) {
            // Coordinates end one pixel short, so the last row and column are dropped from both
            // source and destination.
            graphics.drawImage(device.getImage(), 0, 0, outputSize.width - 1, outputSize.height - 1,
                cropRegion.x, cropRegion.y, cropRegion.x + cropRegion.width - 1,
                cropRegion.y + cropRegion.height - 1, null);
            listener.onFrame(0, frame, outputSize);
          }
        }

        // Subtracts the time spent processing. For example, 20 ms of work gives a 46 ms sleep,
        // with a minimum of 1 ms.
        long sleepMs = frameDelayMs - (System.currentTimeMillis() - startTime);
        if (sleepMs < 1) {
          sleepMs = 1;
        }
        
        try {
          // An interrupt during sleep clears the flag, so it is set again for the loop to end
          // after stop.
          Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      device.dispose();
    } catch (DSJException e) {
      Log.severeWithCause("Video capture failed", e);
      // On a capture error the listener's onStart is called.
      listener.onStart();
    }
  }
}
