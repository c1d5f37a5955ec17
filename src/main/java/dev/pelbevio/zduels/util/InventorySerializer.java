/*
 * Turns items and locations into single strings for the YAML files and back. Items go through the
 * server's object streams as Base64; a location is "world;x;y;z;yaw;pitch".
 */
package dev.pelbevio.zduels.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class InventorySerializer {

    private InventorySerializer() {}

    /** Keeps null slots; the length comes first. */
    public static String serializeItemArray(ItemStack[] items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeInt(items.length);
            for (ItemStack item : items) out.writeObject(item);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize items", e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** An empty string gives an empty array. */
    public static ItemStack[] deserializeItemArray(String data) {
        if (data == null || data.isEmpty()) return new ItemStack[0];
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            ItemStack[] items = new ItemStack[in.readInt()];
            for (int i = 0; i < items.length; i++) items[i] = (ItemStack) in.readObject();
            return items;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot deserialize items", e);
        }
    }

    public static String serializeItem(ItemStack item) {
        return serializeItemArray(new ItemStack[] {item});
    }

    public static ItemStack deserializeItem(String data) {
        return deserializeItemArray(data)[0];
    }

    public static String serializeLocation(Location loc) {
        return loc.getWorld().getName() + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ()
                + ";" + loc.getYaw() + ";" + loc.getPitch();
    }

    /** An empty string gives null. */
    public static Location deserializeLocation(String data) {
        if (data == null || data.isEmpty()) return null;
        String[] p = data.split(";");
        return new Location(Bukkit.getWorld(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                Double.parseDouble(p[3]), Float.parseFloat(p[4]), Float.parseFloat(p[5]));
    }
}
