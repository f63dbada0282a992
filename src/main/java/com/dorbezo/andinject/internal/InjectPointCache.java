/*
 * Static per-class cache of inject points, shared by every DefaultInjector in the process.
 */
package com.dorbezo.andinject.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InjectPointCache {
    final static Map<Class<?>, Set<InjectPoint>> points = new HashMap<Class<?>, Set<InjectPoint>>();
}
