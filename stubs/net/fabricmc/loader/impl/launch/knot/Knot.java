// Stands in for Fabric Loader's launcher and Mixin: starts a fresh game, runs the mods' client
// entrypoints from fabric.mod.json and calls their @Inject handlers where the game's methods start or end.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Knot {
    private static final List<Method> INJECTORS = new ArrayList<>();

    private Knot() {}

    /**
     * Unlike Fabric Loader, which starts the game once, this clears the shared listener, key, HUD
     * and injector lists so that each call begins a fresh game.
     */
    public static Minecraft launch(Path gameDirectory) throws Exception {
        System.setProperty("fabric.gameDir", gameDirectory.toString());
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        ClientLifecycleEvents.CLIENT_STOPPING.listeners().clear();
        KeyMappingHelper.mappings().clear();
        HudElementRegistry.reset();
        INJECTORS.clear();
        Minecraft minecraft = new Minecraft();
        List<ClientModInitializer> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(Knot.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject();
            for (JsonElement config : mod.getAsJsonArray("mixins")) weave(config.getAsString());
            // Only client entrypoints are read here; Fabric also runs main entrypoints before
            // these.
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                entrypoints.add((ClientModInitializer) Class.forName(name.getAsString())
                        .getDeclaredConstructor().newInstance());
            }
        }
        for (ClientModInitializer entrypoint : entrypoints) entrypoint.onInitializeClient();
        return minecraft;
    }

    private static void weave(String configName) throws ClassNotFoundException {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                Knot.class.getClassLoader().getResourceAsStream(configName))).getAsJsonObject();
        for (JsonElement name : config.getAsJsonArray("client")) {
            String mixin = config.get("package").getAsString() + "." + name.getAsString();
            for (Method method : Class.forName(mixin).getDeclaredMethods()) {
                if (method.isAnnotationPresent(Inject.class)) INJECTORS.add(method);
            }
        }
    }

    public static void inject(String target, String at, Object... arguments) {
        for (Method method : INJECTORS) {
            Inject inject = method.getAnnotation(Inject.class);
            if (!List.of(inject.method()).contains(target) || !inject.at()[0].value().equals(at)) continue;
            List<Object> values = new ArrayList<>(List.of(arguments));
            values.add(method.getParameterTypes()[arguments.length] == CallbackInfoReturnable.class
                    ? new CallbackInfoReturnable<>(target, false) : new CallbackInfo(target, false));
            try {
                method.setAccessible(true);
                // Unlike Mixin, which merges the handler into the target class, this runs it on a
                // new mixin instance and ignores any cancellation.
                method.invoke(method.getDeclaringClass().getDeclaredConstructor().newInstance(), values.toArray());
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(error);
            }
        }
    }
}
