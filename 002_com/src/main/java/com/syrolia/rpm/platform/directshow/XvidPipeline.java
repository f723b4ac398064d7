/*
 * Builds a DirectShow chain for the XviD codec in the given graph: source, then Color Space
 * Converter, then XviD, then AVI Mux, then File writer. Each link joins pin (0, 0) of the upstream
 * filter to pin (1, 0) of the downstream one. Audio from audioDevice is attached to the mux as
 * MPEG Layer-3, and the writer gets outFile's absolute path.
 */
package com.syrolia.rpm.platform.directshow;

import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSGraph;
import de.humatic.dsj.JavaSourceFilter;

import java.io.File;

/** DirectShow filter chain for the XViD MPEG-4 Video Codec codec. */
final class XvidPipeline extends FilterChain {
  @Override
  final void connectSource(JavaSourceFilter source, DSGraph graph,
      String audioDevice, File outFile) {

    DSFilter[] filter = new DSFilter[] {
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("Color Space Converter")),
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("XviD MPEG-4 Codec")),
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("AVI Mux")),
        graph.addFilterToGraph(DSFilterInfo.filterInfoForName("File writer")),
             };

    source.connectDownstream(source.getPin(0, 0),filter[0].getPin(1, 0), true);
    filter[0].connectDownstream(filter[0].getPin(0, 0),filter[1].getPin(1, 0), true);
    filter[1].connectDownstream(filter[1].getPin(0, 0),filter[2].getPin(1, 0), true);
    filter[2].connectDownstream(filter[2].getPin(0, 0), filter[3].getPin(1, 0), true);
    
    // The audio codec is given by its DirectShow filter name, which must match an installed filter
    // exactly.
    connectFilters(graph, filter[2], audioDevice, "MPEG Layer-3");
    filter[3].setParameter("src",outFile.getAbsolutePath());
  }
}
