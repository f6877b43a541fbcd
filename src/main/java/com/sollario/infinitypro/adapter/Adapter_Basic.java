package com.sollario.infinitypro.adapter;

public class Adapter_Basic extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
}
