/*
 * Process-wide singleton event bus built on a serialized PublishProcessor. post delivers only to
 * subscribers present at that moment, and observe narrows the stream to one event type. postSticky
 * also stores the latest event of each runtime class, and observeSticky merges that stored event
 * into the live stream for each new subscriber.
 */
package com.pelrivik.android.base;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件订阅帮助类
 */
public class RxBus {

    /**
     * Holder class: the Java class loader creates the instance once, on the first getInstance
     * call.
     */
    public static class RxBusHolder {
        static final RxBus instance = new RxBus();
    }

    // 用来存放粘性事件的集合
    private final Map<Class<?>, Object> stickyEvents;

    // PublishProcessor只会把订阅发生之后的数据发射给订阅者
    // toSerialized()创建出序列化的事件总线
    private final FlowableProcessor<Object> busProcessor;

    /**
     * 构造器初始化数据
     */
    private RxBus() {
        stickyEvents = new ConcurrentHashMap<>();
        busProcessor = PublishProcessor.create().toSerialized();
    }

    /**
     * 获取RxBus实例对象
     */
    public static RxBus getInstance() {
        return RxBusHolder.instance;
    }

    /**
     * 发送事件
     * <p>通过onNext()方法发送事件，仅在有订阅者时发送
     *
     * @param event 要传递的事件
     */
    public void post(Object event) {
        // Events posted while nobody is subscribed are dropped, not queued.
        synchronized (RxBus.class) {
            if (hasSubscribers()) {
                busProcessor.onNext(event);
            }
        }
    }

    /**
     * 处理事件
     *
     * @param type 事件的类型
     * @param <T>  事件的类型
     * @return 返回需要处理的事件流
     */
    public <T> Flowable<T> observe(Class<T> type) {
        // ofType passes instances of the type and of its subclasses.
        return busProcessor.ofType(type);
    }

    /**
     * 是否有订阅者订阅这个总线的事件
     *
     * @return boolean
     */
    public boolean hasSubscribers() {
        return this.busProcessor.hasSubscribers();
    }

    /**
     * 发送一个新Sticky事件
     *
     * @param event 事件实体
     */
    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            // Keyed by the event's exact runtime class, so a newer event of the same class
            // replaces the older one, which is then broadcast as usual.
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    /**
     * 处理粘性事件
     *
     * @param type 事件的类型
     * @return 返回需要处理的事件流
     */
    public <T> Flowable<T> observeSticky(Class<T> type) {
        synchronized (stickyEvents) {
            Flowable<T> flowable = busProcessor.ofType(type);
            // Looked up by the exact requested class, so a stored subclass event is not found
            // through a superclass type. The event is read once here, and every subscriber to the
            // returned Flowable receives that same snapshot.
            final Object event = stickyEvents.get(type);

            if (event != null) {
                return flowable.mergeWith(new SingleSource<T>() {
                    @Override
                    public void subscribe(SingleObserver<? super T> observer) {
                        observer.onSuccess(type.cast(event));
                    }
                });
            } else {
                return flowable;
            }
        }
    }
}
