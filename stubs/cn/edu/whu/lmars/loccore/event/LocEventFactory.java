package cn.edu.whu.lmars.loccore.event;

import com.google.common.eventbus.EventBus;

/**
 * Stand-in for the location core library's event factory, which no registry serves: it hands each
 * published event to one Guava EventBus, on which subscribers register.
 */
public class LocEventFactory {

    public static final EventBus BUS = new EventBus();

    public static void publishEvent(Object event) {
        BUS.post(event);
    }
}
