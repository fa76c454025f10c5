/*
 * Declares an empty class that carries no fields, methods or state.
 */
package com.norsavo.phoenixcrates.internal.others;

public class PhoenixCratesAPI {  }
