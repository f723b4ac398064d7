package com.syrolia.rpm.platform.directshow;

import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSGraph;
import de.humatic.dsj.JavaSourceFilter;

import java.io.File;

import com.syrolia.rpm.model.Config;

/**
 * Used to construct filter graphs.
 */
abstract class FilterChain {

    /**
     * Connects the filter chain.
     *
     * @param source
     * @param graph
     * @param audioDevice
     * @param outFile
     */
    abstract void connectSource(
            JavaSourceFilter source,
            DSGraph graph,
            String audioDevice, File outFile);

    /**
     * Helper method to filter chains for connecting two filters by name.
     * Will add the filters to the graph and connect output of the first
     * filter to the input of the second, and the output of the second to
     * the target.
     *
     * @param graph
     * @param target
     * @param audioDevice
     * @param audioCodec
     */
    protected static void connectFilters(final DSGraph graph,
            final DSFilter target,
            final String audioDevice,
            final String audioCodec) {

        // Without an audio device nothing is added to the graph and the target is left
        // unconnected.
        if (Config.hasAudioDevice()) {
            /*
             * Add mixer and audio filter chain to the graph so we can capture
             * the audio from the desktop.
             */
            DSFilterInfo mixerInfo = DSFilterInfo.filterInfoForName(audioDevice);
            // Both names are looked up first; the filters are added before pins are checked.
            DSFilterInfo chainInfo = DSFilterInfo.filterInfoForName(audioCodec);

            // Get "real" DSFilter objects corresponding to the FilterInfos
            DSFilter mixer = graph.addFilterToGraph(mixerInfo);
            DSFilter chain = graph.addFilterToGraph(chainInfo);

            // An empty pin list means the filter could not be created, so connecting would fail;
            // the filters stay in the graph unconnected.
            if (mixer.getPins().length == 0 || chain.getPins().length == 0) {
                /*
                 * The audio-mixer filter chain does not exist for some reason
                 * so we will not be able to get the mixed audio output.
                 */
                return;
            }

            // Mixer output feeds the filter chain
            mixer.connectDownstream(mixer.getPin(0, 0), chain.getPin(1, 0), true);
            // Audio filter chain output goes to the target pin
            chain.connectDownstream(chain.getPin(0, 0), target.getPin(1, 1), true);
        }
    }
}
