/*
 * Adds a runtime client resource pack to each PackRepository as it is constructed. After the
 * constructor returns, the injected code calls ShaderGenerator.writeToConfig. It then appends a
 * RepositorySource whose lambda builds the pack from a folder under the config directory each time
 * the repository asks its sources for packs. The lambda writes pack.mcmeta and copies an icon only
 * when they are missing, so files already in the folder are kept.
 */
package com.bd0518.pulse_trims.mixin;

import com.bd0518.pulse_trims.shader.ShaderGenerator;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PackRepository.class)
public class PackRepositoryMixin {

    @Shadow
    @Final
    @Mutable
    private Set<RepositorySource> sources;

    /**
     * Runs at the end of every PackRepository constructor, after the constructor has assigned
     * sources.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void injectCustomSource(CallbackInfo ci) {
        // 1. 生成 Shader 文件
        ShaderGenerator.writeToConfig();

        // 2. 定义我们的资源源工厂
        RepositorySource pulseSource = (consumer) -> {
            // 获取或创建资源包目录
            Path packDir = FabricLoader.getInstance().getConfigDir().resolve("pulse-trims/pack");
            Path mcmeta = packDir.resolve("pack.mcmeta");

            // The metadata is written only when absent, so it is created on first run and an
            // existing file is left as is. If creating the folder or writing fails, the source
            // offers no pack for that scan.
            if (!Files.exists(mcmeta)) {
                try {
                    Files.createDirectories(packDir);
                    // 写入 pack.mcmeta
                    String metaContent = """
                    {
                      "pack": {
                        "description": "By Example Author",
                        "pack_format": 15,
                        "min_format": 15,
                        "max_format": 88,
                        "supported_formats": [15, 64]
                      }
                    }""";
                    Files.writeString(mcmeta, metaContent);
                } catch (Exception e) {
                    // 写入失败则不提供资源包
                    return;
                }
            }

            // 提取包图标 pack.png
            Path packPng = packDir.resolve("pack.png");
            // The icon is optional: a missing resource (null stream) or a failed copy just leaves
            // the pack without pack.png.
            if (!Files.exists(packPng)) {
                try (InputStream in = PackRepositoryMixin.class.getResourceAsStream("/assets/pulse-trims/icon.png")) {
                    if (in != null) {
                        Files.copy(in, packPng, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (Exception ignored) {
                    // 提取失败忽略，不影响主逻辑
                }
            }

            // 创建包信息和选项
            PackLocationInfo info = new PackLocationInfo(
                    "pulse-trims-runtime",       // ID
                    Component.literal("Pulse Trims"),    // 包显示名称
                    PackSource.BUILT_IN,                // 来源显示为内置 (Built-in)
                    Optional.empty()                    // KnownPackInfo (暂无)
            );
            PackSelectionConfig sel = new PackSelectionConfig(
                    true,                       // 必须启用
                    Pack.Position.TOP,          // 放在最顶层，覆盖其他核心包
                    false                       // 位置不固定
            );

            // 创建 Pack 实例

            Pack pack = Pack.readMetaAndCreate(
                    info,
                    new PathPackResources.PathResourcesSupplier(packDir),
                    PackType.CLIENT_RESOURCES,
                    sel
            );

            // A null result means no pack was built, so nothing is handed to the consumer.
            if (pack != null) {
                consumer.accept(pack);
            }
        };

        // 3. 将我们的源注入到原版集合中
        Set<RepositorySource> newSources = new HashSet<>(this.sources);
        // The source goes into a new HashSet copy and the field is replaced, instead of adding to
        // the set the constructor stored.
        newSources.add(pulseSource);
        this.sources = newSources;
    }
}
