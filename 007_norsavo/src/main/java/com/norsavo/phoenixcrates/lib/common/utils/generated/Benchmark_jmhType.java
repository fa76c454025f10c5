/*
 * Empty class that only inherits every member from Benchmark_jmhType_B3.
 */
package com.norsavo.phoenixcrates.lib.common.utils.generated;

public class Benchmark_jmhType extends Benchmark_jmhType_B3 {
}
