/*
 * Builds a DirectShow chain for Microsoft Video 1 in the given graph: source, then Color Space
 * Converter, then the codec, then AVI Mux, then File writer. Each link joins pin (0, 0) of the
 * upstream filter to pin (1, 0) of the downstream one. Audio from audioDevice is attached to the
 * mux with Windows Media Audio V1, and the writer gets outFile's absolute path.
 */
package com.syrolia.rpm.platform.directshow;

import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSGraph;
import de.humatic.dsj.JavaSourceFilter;

import java.io.File;

/** DirectShow filter chain for the Microsoft Video 1 codec. */
final class Video1Pipeline extends FilterChain {
  @Override
  public final void connectSource(JavaSourceFilter source, DSGraph graph, String audioDevice,File outFile) {

    DSFilter[] filters = new DSFilter[] {
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("Color Space Converter")),
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("Microsoft Video 1")),
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("AVI Mux")),
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("File writer")),
        };

    source.connectDownstream(source.getPin(0, 0), filters[0].getPin(1, 0), true);
    filters[0].connectDownstream(filters[0].getPin(0, 0), filters[1].getPin(1, 0), true);
    filters[1].connectDownstream(filters[1].getPin(0, 0), filters[2].getPin(1, 0), true);
    filters[2].connectDownstream(filters[2].getPin(0, 0), filters[3].getPin(1, 0), true);
        
    // Audio is attached after the full video chain is wired, so the mux already has its writer
    // link.
    connectFilters(graph, filters[2], audioDevice, "Windows Media Audio V1");
       filters[3].setParameter("src",outFile.getAbsolutePath());

  }
}
