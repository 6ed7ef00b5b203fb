/*
 * Device platforms, each paired with the integer code sent as deviceType.
 */
package ie.ralvolin.game.networking.api.device;

public enum DeviceType {
    Android(0),
    iOS(1),
    WindowsPhone(2),
    SMS(3),
    ALL(4);

    public int Type;

    DeviceType(int type) {
        this.Type = type;
    }
}
