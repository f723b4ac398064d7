/*
 * Records frames drawn in Java into a video file through a DirectShow graph. start builds a new
 * graph with a Java source filter at 10 frames per second. It then picks a codec, wires the
 * matching FilterChain, and runs the graph at rate 1. Callers draw on getSurface and call refresh
 * to push each frame. setPaused sets the rate to 0 or 1. stop disposes the graph once. The four
 * map keys are the same names that DirectShowSupport.getCodecs checks.
 */
package com.syrolia.rpm.platform.directshow;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.Recorder;

import de.humatic.dsj.DSGraph;
import de.humatic.dsj.JavaSourceFilter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public final class DirectShowRecorder implements Recorder {
	  private DSGraph graph;
	  private JavaSourceFilter source;
	  private Map<String, FilterChain> pipelines;
	  private boolean recording;
	  private Dimension size;

	  public DirectShowRecorder() {
	    pipelines = new HashMap<String, FilterChain>();
	    pipelines.put("Cinepak Codec by Radius", new CinepakPipeline());
	    pipelines.put("Microsoft Video 1", new Video1Pipeline());
	    pipelines.put("Microsoft MPEG-4 Video Codec V2", new Mpeg4V2Pipeline());
	    pipelines.put("XviD MPEG-4 Codec", new XvidPipeline());
	  }

	  /**
	   * SneakyThrows lets the IOException below escape start, even though Recorder.start declares
	   * no checked exceptions.
	   */
	  @SneakyThrows
	  public synchronized void start(File outFile, Dimension size) {
	    this.size = size;
	    recording = true;
	    graph = DSGraph.createFilterGraph(0, null);
	    source = graph.insertJavaSourceFilter(size.width, size.height, 10.0f, 1);

	    // Which codec to use.
	    String configuredCodec = Config.getVideoCodec();
	    String codec;
	    // An empty configured codec means none has been chosen yet.
	    if (configuredCodec.length() > 0) {
	      // A codec has been chosen.
	      codec = configuredCodec;
	    } else {
	      // A codec has not been chosen. Select one.
	      String[] codecs = Platform.getCodecs();
	      if (codecs.length == 0) {
		throw new IOException("No supported video codecs found.");
	      }
	      // The first codec in the list is the default, and it is saved so later recordings reuse
	      // it without another lookup.
	      codec = codecs[0];
	      Config.setVideoCodec(codec);
	    }

	    FilterChain pipeline = pipelines.get(codec);
	    pipeline.connectSource(source, graph, Config.getAudioDevice(), outFile);
	    graph.setupComplete();
	    graph.setRate(1.0f);
	  }
	  
	  public synchronized void refresh() {
	    source.setJavaImage();

	  }

	  public void setPaused(boolean isPaused) {
	    // A rate of zero pauses the graph; this is not synchronized with start and stop.
	    graph.setRate(isPaused ? 0.0f : 1.0f);
	  }

	  /**
	   * The recording flag makes repeated stop calls dispose the graph only once.
	   */
	  public synchronized void stop() {
	    if (recording) {
	      graph.dispose();
	      recording = false;
	    }
	  }

	  public Graphics2D getSurface() {
	    return source.getDrawingSurface();
	  }

	  public boolean isRecording() {
	    return recording;
	  }

	  public long getTime() {
	    return graph.getTime();
	  }

	  public Dimension getSize() {
	    return size;
	  }
	}
