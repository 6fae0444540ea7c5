/*
 * Returns service instances by class by passing each lookup to the SDK's internal ServiceFactory.
 */
package kd.sihc.soecadm.business.servicehelper;

/**
 * 服务工厂：每个类一个实例，接口或抽象类取其唯一实现
 */
public final class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> clazz) {
        return kd.sdk.sihc.soecadm.business.internal.ServiceFactory.getService(clazz);
    }
}
