UPDATE preferencias SET chave = :flagDate
