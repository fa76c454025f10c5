/*
 * Holds mutable hologram settings. It starts disabled, with no lines and an offset of 1.0.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.plan;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The floating text a crate shows above itself.
 */
@Getter
@Setter
public final class PlannedHologram {

    private boolean enabled;
    private List<String> lines = new ArrayList<>();
    private double offset = 1.0;
    /**
     * The boxed fields start as null rather than taking a primitive default.
     */
    private Double lineGap;
    private String billboard;

    private Integer textOpacity;
    private Boolean seeThrough;
    private Boolean shadow;
}
