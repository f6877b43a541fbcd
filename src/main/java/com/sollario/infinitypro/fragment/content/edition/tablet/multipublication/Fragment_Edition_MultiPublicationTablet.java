package com.sollario.infinitypro.fragment.content.edition.tablet.multipublication;

public class Fragment_Edition_MultiPublicationTablet extends com.sollario.infinitypro.fragment.content.edition.phone.multipublication.Fragment_Edition_MultiPublication {
}
