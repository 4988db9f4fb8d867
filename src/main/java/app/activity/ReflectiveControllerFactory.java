/*
 * Builds instances of a requested class through its public one-argument constructor taking an
 * IFloatBtnController. It passes the controller given at construction, so every created object
 * shares that controller.
 */
package app.activity;

import app.service.ServiceParams;

import com.sysato.comic.activity.IFloatBtnController;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveControllerFactory implements ServiceParams {
    private final IFloatBtnController controller;

    public ReflectiveControllerFactory(IFloatBtnController controller) {
        this.controller = controller;
    }

    @Override
    public <T> T create(Class<T> clazz) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Throws NoSuchMethodException if clazz has no public constructor with exactly this
        // parameter type. Exceptions thrown inside the constructor arrive wrapped in
        // InvocationTargetException.
        return clazz.getConstructor(new Class[]{IFloatBtnController.class}).newInstance(new Object[]{this.controller});
    }
}
