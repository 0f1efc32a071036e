// Stand-in for the com.playsolution.x helper library, which no registry serves: written from its callers.
package com.playsolution.x.resolvers;

import com.playsolution.x.graphics.ResolutionType;

/** Picks the supported type that fits a screen: the largest one made for no more than its shorter side, else the smallest. */
public class ResolutionResolver {
    private int width, height;
    private ResolutionType[] types = ResolutionType.LIST;

    public ResolutionResolver setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ResolutionResolver setSupportedTypes(ResolutionType[] types) {
        this.types = types;
        return this;
    }

    public ResolutionType resolve() {
        int side = Math.min(width, height);
        ResolutionType fit = null, smallest = null;
        for (ResolutionType type : types) {
            if (smallest == null || type.screenHeight < smallest.screenHeight) smallest = type;
            if (type.screenHeight <= side && (fit == null || type.screenHeight > fit.screenHeight)) fit = type;
        }
        return fit != null ? fit : smallest;
    }
}
