// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher: picks the renderer for an entity (one
// player renderer per skin model) and records what each entity draw produced.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;
    private final List<Drawn> drawn = new ArrayList<>();
    private Drawn current;

    /**
     * Builds the two player renderers here, where Minecraft's dispatcher creates its renderers on
     * resource reload from the baked model set.
     */
    public EntityRenderDispatcher() {
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> renderers = new EnumMap<>(PlayerSkin.Model.class);
        renderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(this, false));
        renderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(this, true));
        playerRenderers = Collections.unmodifiableMap(renderers);
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    /** The renderer for this entity, or null for kinds that have none here (only players draw). */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            PlayerSkin.Model model = player.getSkin().model();
            EntityRenderer<? extends Player> renderer = playerRenderers.get(model);
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return null;
    }

    /** Draws the entity with its feet at (x, y, z) relative to the pose stack. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        Drawn record = new Drawn(entity, buffer);
        Drawn outer = current;
        current = record;
        poseStack.pushPose();
        try {
            poseStack.translate(x, y, z);
            // Only the entity's own renderer runs, through the counting wrapper; no render offset,
            // shadow, fire or hitbox is drawn, unlike Minecraft's dispatcher.
            renderer.render(entity, rotationYaw, partialTicks, poseStack, record.counting(buffer), packedLight);
        } finally {
            poseStack.popPose();
            current = outer;
        }
        drawn.add(record);
    }

    void nameTagDrawn(Entity entity, String text) {
        if (current != null && current.entity == entity) current.nameTag = text;
    }

    /** Every entity draw since clearDrawn(), in order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public void clearDrawn() {
        drawn.clear();
    }

    /** One entity draw: into which buffer source, the vertices per render type, the name tag shown. */
    public static final class Drawn {
        private final Entity entity;
        private final MultiBufferSource target;
        private final Map<RenderType, Integer> counts = new LinkedHashMap<>();
        private final float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        private String nameTag;

        Drawn(Entity entity, MultiBufferSource target) {
            this.entity = entity;
            this.target = target;
        }

        public Entity entity() {
            return entity;
        }

        public MultiBufferSource target() {
            return target;
        }

        public Map<RenderType, Integer> counts() {
            return Collections.unmodifiableMap(counts);
        }

        public int total() {
            return counts.values().stream().mapToInt(Integer::intValue).sum();
        }

        /** Width, height and depth of the box around every vertex drawn (in the target's units), or zeros. */
        public float[] size() {
            return total() == 0 ? new float[3] : new float[] {bounds[3] - bounds[0], bounds[4] - bounds[1], bounds[5] - bounds[2]};
        }

        /** The name tag text drawn over the entity, or null when none was. */
        @Nullable
        public String nameTag() {
            return nameTag;
        }

        MultiBufferSource counting(MultiBufferSource target) {
            return type -> new Counting(target.getBuffer(type), type);
        }

        @Override
        public String toString() {
            float[] size = size();
            return entity.getName().getString() + " " + counts + String.format(java.util.Locale.ROOT, " size=%.2fx%.2fx%.2f", size[0], size[1], size[2])
                    + (nameTag == null ? "" : " tag=" + nameTag);
        }

        private final class Counting implements VertexConsumer {
            private final VertexConsumer inner;
            private final RenderType type;

            Counting(VertexConsumer inner, RenderType type) {
                this.inner = inner;
                this.type = type;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                counts.merge(type, 1, Integer::sum);
                float[] point = {x, y, z};
                for (int i = 0; i < 3; i++) {
                    bounds[i] = Math.min(bounds[i], point[i]);
                    bounds[i + 3] = Math.max(bounds[i + 3], point[i]);
                }
                inner.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                inner.setColor(red, green, blue, alpha);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                inner.setUv(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                inner.setUv1(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                inner.setUv2(u, v);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                inner.setNormal(x, y, z);
                return this;
            }
        }
    }
}
