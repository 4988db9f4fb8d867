/*
 * Mutable holder for one pay click, with public fields set directly by callers. toString prints
 * every field except label, using vip_type and discount_id as the printed keys.
 */
package app.episode.pay;

import androidx.annotation.NonNull;

public class PayClickEvent {
    public int type;
    public int vipType;
    public int firstArg;
    public Object secondArg;
    public int discountId;
    public String label;


    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PayClickEvent{");
        sb.append("type=").append(type);
        sb.append(", vip_type=").append(vipType);
        sb.append(", firstArg=").append(firstArg);
        sb.append(", secondArg=").append(secondArg);
        sb.append(", discount_id=").append(discountId);
        sb.append("}");
        return sb.toString();
    }
}
