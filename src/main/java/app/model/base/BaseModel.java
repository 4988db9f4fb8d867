/*
 * An empty abstract base type; it declares no state or behavior.
 */
package app.model.base;

public abstract class BaseModel {
}
