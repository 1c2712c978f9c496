/*
 * Keeps a process-wide registry that maps interface names to ordered lists of listeners, and
 * routes each invoke call through those listeners until one claims it. Modules fill the registry
 * by having their ModuleInterface run registerInterface, either by class name via reflection or
 * for every implementation that ServiceLoader finds. The listener map and the set of registered
 * class names are static and shared by all callers. clearModuleInterface empties both, so modules
 * can register again afterwards.
 */
package com.xh.common.base;

import com.xh.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * 接口注册和调用管理器
 */
public class ModuleManager {

    /**
     * Maps an interface name to its listeners in registration order; registerListener creates each
     * list the first time a name is used.
     */
    private static Map<String, List<Listener>> map = new HashMap<>();
    /**
     * Holds the class names already registered through registerModuleInterface; registerModules
     * does not add to it.
     */
    private static Set<String> set = new HashSet<>();

    /**
     * 防止模块重复注册了
     *
     * @param className: 模块接口的实现类名
     */
    public static void registerModuleInterface(String className) {
        // A class name already in the set is skipped, so its registerInterface runs only once
        // until clearModuleInterface is called.
        if (set.contains(className)) return;
        try {
            ModuleInterface mi = (ModuleInterface) Class.forName(className).newInstance();
            mi.registerInterface();
            // The name is added only after registerInterface returns, so if instantiation or
            // registration throws, a later call tries again.
            set.add(className);
            Log.i("ModuleManager", "注册 " + className);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过 ServiceLoader 注册所有模块接口
     */
    public static void registerModules() {
        ServiceLoader<ModuleInterface> moduleInterfaces = ServiceLoader
                .load(ModuleInterface.class);
        for (ModuleInterface mi : moduleInterfaces) {
            mi.registerInterface();
            Log.i("ModuleManager", "注册 " + mi);
        }
    }

    public static void clearModuleInterface() {
        set.clear();
        map.clear();
    }

    /**
     * Always returns a new MethodReturn, even when no listener is registered for the name; the
     * listeners fill it in.
     */
    public static MethodReturn invoke(String interfaceName, Object... params) {
        List<Listener> list = map.get(interfaceName);
        MethodReturn ret = new MethodReturn();
        if (list != null) {
            // The loop calls next() only while hasNext() is true and stops after the first
            // listener that returns true, so later listeners are not called.
            Iterator<Listener> iterator = list.iterator();
            // 依次调用监听者，直到有一个返回 true
            while (iterator.hasNext() && !iterator.next().onInvoke(ret, params)) ;
        }
        return ret;
    }

    public static void registerListener(String interfaceName, Listener listener) {
        List<Listener> list = map.get(interfaceName);
        if (list == null) {
            list = new ArrayList<>();
            map.put(interfaceName, list);
        }
        // A listener already in the list, by equals, is not added a second time.
        if (list.contains(listener)) return;
        list.add(listener);
    }

    public static void unRegisterListener(String interfaceName, Listener listener) {
        List<Listener> list = map.get(interfaceName);
        if (list == null || list.size() <= 0) return;
        list.remove(listener);
    }

    /**
     * Returning true from onInvoke ends the chain that invoke walks.
     */
    public interface Listener {
        boolean onInvoke(MethodReturn ret, Object... params);
    }
}
