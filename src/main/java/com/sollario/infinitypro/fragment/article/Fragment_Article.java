package com.sollario.infinitypro.fragment.article;

public class Fragment_Article extends com.sollario.infinitypro.fragment.Fragment_Basic {
}
