// Stand-in for Minecraft 1.21.1's EntityModel: an animated model drawn by an entity renderer.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public boolean young;

    protected EntityModel() {
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    public abstract void renderToBuffer(PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay,
                                        int color);

    public final void renderToBuffer(PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        renderToBuffer(stack, buffer, packedLight, packedOverlay, -1);
    }

    /**
     * Fixed to the cutout-no-cull type; Minecraft's model takes its render-type function from its
     * constructor.
     */
    public RenderType renderType(ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }
}
