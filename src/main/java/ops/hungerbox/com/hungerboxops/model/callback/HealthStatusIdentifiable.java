package ops.hungerbox.com.hungerboxops.model.callback;

/**
 * A health figure shown with a status icon: 2 = ok, 1 = warning, 0 = critical.
 */
public interface HealthStatusIdentifiable {
    int getHealthStatus();
}
