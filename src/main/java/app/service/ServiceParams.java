package app.service;

/**
 * Builds a service implementation for RouterFacade.getService(Class, String, ServiceParams),
 * in place of its no-argument constructor.
 */
public interface ServiceParams {
    <T> T create(Class<T> implClass) throws Exception;
}
