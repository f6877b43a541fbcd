package com.sollario.infinitypro.fragment.content.edition.tablet.archive;

public class Fragment_Edition_ArchiveGrid extends com.sollario.infinitypro.fragment.content.edition.phone.archive.Fragment_Edition_Archive {
}
