/**
 * Marker interface of the canvas that takes the phone's keys (GameCanvas); it requires no method.
 */
public interface InputListener {
}
