// Plays the game's part for one short fight: loads the mod as Fabric does, then ticks, clicks, packets and drawing.
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class FightExample {
    /**
     * One listener serves every hit, because each handleDamageEvent call only hands its packet to
     * whatever handlers were hooked in at launch.
     */
    private static final ClientPacketListener CONNECTION = new ClientPacketListener();

    public static void main(String[] args) throws Exception {
        Path gameDirectory = Path.of("run").toAbsolutePath();
        // Launching runs each client entrypoint before the player and level are set up, so
        // whatever they register is in place before the first tick.
        Minecraft minecraft = Knot.launch(gameDirectory);
        minecraft.player = new LocalPlayer("Alex");
        Player opponent = new Player("Steve");
        minecraft.level = new ClientLevel();
        minecraft.level.addEntity(minecraft.player);
        minecraft.level.addEntity(opponent);
        minecraft.tick();

        // The crosshair target is set before each startAttack, because the hooked handler runs at
        // the start of that call and can only see the target already there.
        minecraft.hitResult = new EntityHitResult(opponent);
        minecraft.startAttack();
        hit(minecraft.player, opponent);
        minecraft.startAttack();
        hit(minecraft.player, opponent);
        // The opponent hits back with no swing of its own before the packet.
        hit(opponent, minecraft.player);
        // A swing that hits nothing: a miss with no damage packet after it.
        minecraft.hitResult = new BlockHitResult(HitResult.Type.MISS);
        minecraft.startAttack();
        minecraft.tick();
        print("HUD during the fight", minecraft);

        // With the opponent at zero health, this tick gives the tick listeners their chance to
        // react before chat and HUD are read again.
        opponent.health = 0F;
        minecraft.tick();
        System.out.println("== Chat");
        minecraft.gui.hud.getChat().messages().forEach(message -> System.out.println(message.getString()));
        print("HUD after the fight", minecraft);

        // Clicking only counts a press; the tick inside press is what gives a listener the chance
        // to consume it.
        press("key.fightanalyzer.history", minecraft);
        print("History screen", minecraft);
        for (Button button : minecraft.gui.screen().children()) {
            // Buttons are found by their label's prefix, so only one whose text begins with "HUD:
            // " is pressed.
            if (button.getMessage().getString().startsWith("HUD: ")) button.onPress();
        }
        print("History screen after pressing the HUD button", minecraft);

        // stop runs the client-stopping listeners before the output folder is printed.
        minecraft.stop();
        System.out.println("== Written to " + gameDirectory.resolve("config/fightanalyzer"));
    }

    private static void hit(Player attacker, Player victim) {
        // Arguments are the victim, the damage type, then the attacker as both cause and direct
        // source, as for a plain melee hit.
        CONNECTION.handleDamageEvent(new ClientboundDamageEventPacket(
                victim.getId(), DamageTypes.PLAYER_ATTACK, attacker.getId(), attacker.getId()));
    }

    private static void press(String name, Minecraft minecraft) {
        KeyMapping.click(name);
        minecraft.tick();
    }

    private static void print(String title, Minecraft minecraft) {
        System.out.println("== " + title);
        for (String line : minecraft.gui.render()) {
            // Only text lines are shown; fill lines for boxes are skipped.
            if (line.startsWith("text")) System.out.println(line);
        }
    }
}
