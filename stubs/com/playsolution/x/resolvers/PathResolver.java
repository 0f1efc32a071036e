// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.resolvers;

import com.playsolution.x.graphics.ResolutionType;

/** Builds begin + the resolution's folder + end. */
public class PathResolver {
    private String begin = "", end = "";
    private ResolutionType resolution;

    public PathResolver setBegin(String begin) {
        this.begin = begin;
        return this;
    }

    public PathResolver setEnd(String end) {
        this.end = end;
        return this;
    }

    public PathResolver setResolution(ResolutionType resolution) {
        this.resolution = resolution;
        return this;
    }

    public String resolve() {
        return begin + resolution.folder + end;
    }
}
