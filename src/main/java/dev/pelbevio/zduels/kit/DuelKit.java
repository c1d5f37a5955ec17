/*
 * Holds one kit's name, inventory contents, armor, off-hand item and potion effects in final
 * fields set once by the constructor. DuelManager.applyKit reads these to equip both duelists.
 */
package dev.pelbevio.zduels.kit;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class DuelKit {

    private final String name;
    private final List<ItemStack> contents;
    private final ItemStack[] armor;
    private final ItemStack offHand;
    private final Collection<PotionEffect> effects;

    /**
     * Stores the given list, array and collection as passed, without copying them.
     */
    public DuelKit(String name, List<ItemStack> contents, ItemStack[] armor,
                   ItemStack offHand, Collection<PotionEffect> effects) {
        this.name = name;
        this.contents = contents;
        this.armor = armor;
        this.offHand = offHand;
        this.effects = effects;
    }

    public String getName() { return name; }
    public List<ItemStack> getContents() { return Collections.unmodifiableList(contents); }
    /**
     * Unlike the two collection getters, this returns the stored array itself, not a read-only
     * view.
     */
    public ItemStack[] getArmor() { return armor; }
    public ItemStack getOffHand() { return offHand; }
    public Collection<PotionEffect> getEffects() { return Collections.unmodifiableCollection(effects); }
}
