/*
 * Tracks one duel between two players in an arena: the bet, the current phase, and a snapshot of
 * each player's state from before the fight. Each side's snapshot is filled by its
 * savePlayerNState call and read back through the matching getters. Until that call, those fields
 * are null for objects and zero for numbers. Participants are matched by UUID rather than by
 * Player object identity.
 */
package dev.pelbevio.zduels.duel;

import dev.pelbevio.zduels.arena.Arena;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class DuelSession {

    /**
     * The phases have no transitions of their own; callers move the session forward with setPhase.
     */
    public enum Phase {
        COUNTDOWN,
        FIGHTING,
        ENDED
    }

    private final Player player1;
    private final Player player2;
    private final Arena arena;
    /**
     * The bet is set once in the constructor and stays fixed for the life of the session.
     */
    private final double betAmount;

    /**
     * Every new session starts in COUNTDOWN.
     */
    private Phase phase = Phase.COUNTDOWN;

    /**
     * Snapshot fields for player1; the next block holds the same fields for player2.
     */
    private ItemStack[] savedInventory1;
    private ItemStack[] savedArmor1;
    private ItemStack savedOffHand1;
    private Collection<PotionEffect> savedEffects1;
    private Location savedLocation1;
    private double savedHealth1;
    private int savedFood1;
    private float savedSaturation1;
    private int savedExp1;
    private float savedExpProgress1;

    private ItemStack[] savedInventory2;
    private ItemStack[] savedArmor2;
    private ItemStack savedOffHand2;
    private Collection<PotionEffect> savedEffects2;
    private Location savedLocation2;
    private double savedHealth2;
    private int savedFood2;
    private float savedSaturation2;
    private int savedExp2;
    private float savedExpProgress2;

    public DuelSession(Player player1, Player player2, Arena arena, double betAmount) {
        this.player1 = player1;
        this.player2 = player2;
        this.arena = arena;
        this.betAmount = betAmount;
    }

    /**
     * Compares UUIDs, so a different Player object for the same account still matches. A player in
     * neither slot gets null.
     */
    public Player getOpponent(Player player) {
        if (player.getUniqueId().equals(player1.getUniqueId())) return player2;
        if (player.getUniqueId().equals(player2.getUniqueId())) return player1;
        return null;
    }

    /**
     * True when the player's UUID matches either slot.
     */
    public boolean isParticipant(Player player) {
        return player.getUniqueId().equals(player1.getUniqueId())
                || player.getUniqueId().equals(player2.getUniqueId());
    }

    /**
     * Stores the given array, collection and location references as they are, with no copy, so
     * changing those objects afterwards also changes the snapshot. Calling this again replaces the
     * previous snapshot.
     */
    public void savePlayer1State(ItemStack[] inv, ItemStack[] armor, ItemStack offHand,
                                  Collection<PotionEffect> effects, Location location,
                                  double health, int food, float saturation, int exp, float expProgress) {
        this.savedInventory1 = inv;
        this.savedArmor1 = armor;
        this.savedOffHand1 = offHand;
        this.savedEffects1 = effects;
        this.savedLocation1 = location;
        this.savedHealth1 = health;
        this.savedFood1 = food;
        this.savedSaturation1 = saturation;
        this.savedExp1 = exp;
        this.savedExpProgress1 = expProgress;
    }

    /**
     * Fills player2's slot in the same way savePlayer1State fills player1's, storing the
     * references as given.
     */
    public void savePlayer2State(ItemStack[] inv, ItemStack[] armor, ItemStack offHand,
                                  Collection<PotionEffect> effects, Location location,
                                  double health, int food, float saturation, int exp, float expProgress) {
        this.savedInventory2 = inv;
        this.savedArmor2 = armor;
        this.savedOffHand2 = offHand;
        this.savedEffects2 = effects;
        this.savedLocation2 = location;
        this.savedHealth2 = health;
        this.savedFood2 = food;
        this.savedSaturation2 = saturation;
        this.savedExp2 = exp;
        this.savedExpProgress2 = expProgress;
    }

    public Player getPlayer1() { return player1; }
    public Player getPlayer2() { return player2; }
    public Arena getArena() { return arena; }
    public double getBetAmount() { return betAmount; }
    public Phase getPhase() { return phase; }
    /**
     * There is no ordering check: any phase can be set from any other, including a move back to an
     * earlier one.
     */
    public void setPhase(Phase phase) { this.phase = phase; }

    public ItemStack[] getSavedInventory1() { return savedInventory1; }
    public ItemStack[] getSavedArmor1() { return savedArmor1; }
    public ItemStack getSavedOffHand1() { return savedOffHand1; }
    public Collection<PotionEffect> getSavedEffects1() { return savedEffects1; }
    public Location getSavedLocation1() { return savedLocation1; }
    public double getSavedHealth1() { return savedHealth1; }
    public int getSavedFood1() { return savedFood1; }
    public float getSavedSaturation1() { return savedSaturation1; }
    public int getSavedExp1() { return savedExp1; }
    public float getSavedExpProgress1() { return savedExpProgress1; }

    public ItemStack[] getSavedInventory2() { return savedInventory2; }
    public ItemStack[] getSavedArmor2() { return savedArmor2; }
    public ItemStack getSavedOffHand2() { return savedOffHand2; }
    public Collection<PotionEffect> getSavedEffects2() { return savedEffects2; }
    public Location getSavedLocation2() { return savedLocation2; }
    public double getSavedHealth2() { return savedHealth2; }
    public int getSavedFood2() { return savedFood2; }
    public float getSavedSaturation2() { return savedSaturation2; }
    public int getSavedExp2() { return savedExp2; }
    public float getSavedExpProgress2() { return savedExpProgress2; }
}
