package app.annotations

import descriptors.DeclarationDescriptor
import descriptors.OptionListDialog
import modules.ModuleDescriptor
import scopes.ClassifierIndex
import scopes.MemberScope

/**
 * Declaration that also exposes its owning module, member scope, classifier index and source info.
 */
interface AnnotatedDescriptor : DeclarationDescriptor, OptionListDialog {
    val containerModule: ModuleDescriptor

    val memberScope: MemberScope

    val classifierIndex: ClassifierIndex

    val sourceInfo: SourceInfo
}
