/*
 * Empty serializable abstract base, named as the return type of Options.getOptionGroup.
 */
package cli;

import java.io.Serializable;

public abstract class ValidationResult implements Serializable {
}
